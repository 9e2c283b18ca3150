package com.fenvinor.android.sdk;

public final class R {
    public static final class attr {
        public static final int imageHeight = 0x7f010026;
        public static final int imageWidth = 0x7f010025;
        public static final int titlePadding = 0x7f010027;
        public static final int contentWidth = 0x7f010028;
        public static final int contentHeight = 0x7f010029;
    }
    public static final class color {
        public static final int gray = 0x7f09001c;
    }
    public static final class dimen {
        public static final int appdavis_instream_ls_p_desc_size = 0x7f0b0030;
        public static final int appdavis_instream_ls_p_icon_image_h = 0x7f0b002b;
        public static final int appdavis_instream_ls_p_icon_image_mr = 0x7f0b002c;
        public static final int appdavis_instream_ls_p_icon_image_w = 0x7f0b002a;
        public static final int appdavis_instream_ls_p_sponsored_ml = 0x7f0b002d;
        public static final int appdavis_instream_ls_p_sponsored_mr = 0x7f0b002e;
        public static final int appdavis_instream_ls_p_sponsored_size = 0x7f0b002f;
        public static final int appdavis_instream_ls_p_name_size = 0x7f0b0031;
        public static final int appdavis_instream_ls_p_main_image_mb = 0x7f0b0025;
        public static final int appdavis_instream_ls_p_main_image_mr = 0x7f0b0024;
        public static final int appdavis_instream_ls_p_main_image_h = 0x7f0b0023;
        public static final int appdavis_instream_ls_p_ll_mr = 0x7f0b0028;
        public static final int appdavis_instream_ls_p_ll_ml = 0x7f0b0027;
        public static final int appdavis_instream_ls_p_ll_mb = 0x7f0b0026;
        public static final int appdavis_instream_ls_p_ll2_mb = 0x7f0b0029;
        public static final int appdavis_icon_device_zoom = 0x7f0b0000;
        public static final int appdavis_instream_web_js_document_body_style_zoom = 0x7f0b0060;
        public static final int appdavis_instream_txt_ll_pt = 0x7f0b0053;
        public static final int appdavis_instream_txt_ll_pr = 0x7f0b0052;
        public static final int appdavis_instream_txt_ll_pl = 0x7f0b0051;
        public static final int appdavis_instream_txt_ll_pb = 0x7f0b0050;
        public static final int appdavis_instream_txt_name_size = 0x7f0b005f;
        public static final int appdavis_instream_txt_sponsored_mr = 0x7f0b005c;
        public static final int appdavis_instream_txt_sponsored_size = 0x7f0b005d;
        public static final int appdavis_instream_txt_sponsored_ml = 0x7f0b005b;
        public static final int appdavis_instream_txt_icon_image_mr = 0x7f0b005a;
        public static final int appdavis_instream_txt_icon_image_w = 0x7f0b0058;
        public static final int appdavis_instream_txt_main_image_mr = 0x7f0b0056;
        public static final int appdavis_instream_txt_main_image_w = 0x7f0b0054;
        public static final int appdavis_instream_txt_main_image_h = 0x7f0b0055;
        public static final int appdavis_instream_txt_icon_image_h = 0x7f0b0059;
        public static final int appdavis_instream_txt_desc_size = 0x7f0b005e;
        public static final int appdavis_instream_ph_m_ll_pb = 0x7f0b0041;
        public static final int appdavis_instream_ph_m_ll_pl = 0x7f0b0042;
        public static final int appdavis_instream_ph_m_ll_pr = 0x7f0b0043;
        public static final int appdavis_instream_ph_m_ll_pt = 0x7f0b0044;
        public static final int appdavis_instream_ph_m_main_image_h = 0x7f0b0045;
        public static final int appdavis_instream_ph_m_main_image_mb = 0x7f0b0046;
        public static final int appdavis_instream_ph_m_main_image_mt = 0x7f0b0047;
        public static final int appdavis_instream_ph_m_icon_image_h = 0x7f0b0049;
        public static final int appdavis_instream_ph_m_icon_image_mr = 0x7f0b004a;
        public static final int appdavis_instream_ph_m_icon_image_w = 0x7f0b0048;
        public static final int appdavis_instream_ph_m_sponsored_ml = 0x7f0b004b;
        public static final int appdavis_instream_ph_m_sponsored_mr = 0x7f0b004c;
        public static final int appdavis_instream_ph_m_sponsored_size = 0x7f0b004d;
        public static final int appdavis_instream_ph_m_desc_size = 0x7f0b004e;
        public static final int appdavis_instream_ph_m_name_size = 0x7f0b004f;
        public static final int appdavis_instream_ph_b_ll_pt = 0x7f0b0032;
        public static final int appdavis_instream_ph_b_ll_pb = 0x7f0b0033;
        public static final int appdavis_instream_ph_b_ll2_ml = 0x7f0b0034;
        public static final int appdavis_instream_ph_b_ll2_mr = 0x7f0b0035;
        public static final int appdavis_instream_ph_b_main_image_h = 0x7f0b0036;
        public static final int appdavis_instream_ph_b_main_image_mt = 0x7f0b0037;
        public static final int appdavis_instream_ph_b_ll3_mb = 0x7f0b0038;
        public static final int appdavis_instream_ph_b_ll2_mb = 0x7f0b0057;
        public static final int appdavis_instream_ph_b_icon_image_mr = 0x7f0b003b;
        public static final int appdavis_instream_ph_b_icon_image_h = 0x7f0b003a;
        public static final int appdavis_instream_ph_b_sponsored_mr = 0x7f0b003d;
        public static final int appdavis_instream_ph_b_sponsored_size = 0x7f0b003e;
        public static final int appdavis_instream_ph_b_icon_image_w = 0x7f0b0039;
        public static final int appdavis_instream_ph_b_name_size = 0x7f0b0040;
        public static final int appdavis_instream_ph_b_sponsored_ml = 0x7f0b003c;
        public static final int appdavis_instream_ph_b_desc_size = 0x7f0b003f;
        public static final int appdavis_instream_th_s_ll_pl = 0x7f0b0014;
        public static final int appdavis_instream_th_s_ll_pt = 0x7f0b0016;
        public static final int appdavis_instream_th_s_ll_pb = 0x7f0b0013;
        public static final int appdavis_instream_th_s_ll2_mb = 0x7f0b001a;
        public static final int appdavis_instream_th_s_ll_pr = 0x7f0b0015;
        public static final int appdavis_instream_th_s_main_image_w = 0x7f0b0017;
        public static final int appdavis_instream_th_s_main_image_mr = 0x7f0b0019;
        public static final int appdavis_instream_th_s_main_image_h = 0x7f0b0018;
        public static final int appdavis_instream_th_s_icon_image_w = 0x7f0b001b;
        public static final int appdavis_instream_th_s_icon_image_mr = 0x7f0b001d;
        public static final int appdavis_instream_th_s_icon_image_h = 0x7f0b001c;
        public static final int appdavis_instream_th_s_sponsored_ml = 0x7f0b001e;
        public static final int appdavis_instream_th_s_sponsored_mr = 0x7f0b001f;
        public static final int appdavis_instream_th_s_sponsored_size = 0x7f0b0020;
        public static final int appdavis_instream_th_s_desc_size = 0x7f0b0021;
        public static final int appdavis_instream_th_s_name_size = 0x7f0b0022;
        public static final int appdavis_instream_th_m_ll_pb = 0x7f0b0001;
        public static final int appdavis_instream_th_m_ll_pl = 0x7f0b0002;
        public static final int appdavis_instream_th_m_ll_pr = 0x7f0b0003;
        public static final int appdavis_instream_th_m_ll_pt = 0x7f0b0004;
        public static final int appdavis_instream_th_m_main_image_w = 0x7f0b0005;
        public static final int appdavis_instream_th_m_main_image_h = 0x7f0b0006;
        public static final int appdavis_instream_th_m_main_image_mb = 0x7f0b0007;
        public static final int appdavis_instream_th_m_main_image_mr = 0x7f0b0008;
        public static final int appdavis_instream_th_m_main_image_mt = 0x7f0b0009;
        public static final int appdavis_instream_th_m_ll2_mb = 0x7f0b000a;
        public static final int appdavis_instream_th_m_icon_image_h = 0x7f0b000c;
        public static final int appdavis_instream_th_m_icon_image_w = 0x7f0b000b;
        public static final int appdavis_instream_th_m_icon_image_mr = 0x7f0b000d;
        public static final int appdavis_instream_th_m_sponsored_ml = 0x7f0b000e;
        public static final int appdavis_instream_th_m_sponsored_mr = 0x7f0b000f;
        public static final int appdavis_instream_th_m_sponsored_size = 0x7f0b0010;
        public static final int appdavis_instream_th_m_desc_size = 0x7f0b0011;
        public static final int appdavis_instream_th_m_name_size = 0x7f0b0012;
    }
    public static final class drawable {
        public static final int appdavis_instream_placeholder = 0x7f02000d;
    }
    public static final class id {
        public static final int appdavis_instream_ad_image = 0x7f0c0000;
        public static final int appdavis_instream_ad_indicator = 0x7f0c0001;
        public static final int appdavis_instream_ad_text = 0x7f0c0002;
        public static final int appdavis_instream_ad_webview = 0x7f0c0045;
        public static final int appdavis_instream_ad_webview_frame = 0x7f0c0044;
        public static final int appdavis_instream_advertiser_icon = 0x7f0c0003;
        public static final int appdavis_instream_advertiser_icon_indicator = 0x7f0c0004;
        public static final int appdavis_instream_advertiser_name = 0x7f0c0005;
    }
    public static final class layout {
        public static final int appdavis_instream_internal_ad_view_landscape_photo = 0x7f030006;
        public static final int appdavis_instream_internal_ad_view_photo_bottom = 0x7f030007;
        public static final int appdavis_instream_internal_ad_view_photo_middle = 0x7f030008;
        public static final int appdavis_instream_internal_ad_view_text_only = 0x7f030009;
        public static final int appdavis_instream_internal_ad_view_thumbnail_middle = 0x7f03000a;
        public static final int appdavis_instream_internal_ad_view_thumbnail_small = 0x7f03000b;
        public static final int appdavis_instream_internal_ad_view_web = 0x7f03000c;
    }
    public static final class string {
        public static final int appdavis_app_name = 0x7f080036;
        public static final int appdavis_instream_ad_image_desc = 0x7f080037;
        public static final int appdavis_instream_ad_image_load_key = 0x7f08003b;
        public static final int appdavis_instream_ad_title = 0x7f080038;
        public static final int appdavis_instream_ad_sponsored = 0x7f080039;
        public static final int appdavis_instream_ad_desc = 0x7f08003a;
    }
    public static final class styleable {
        /** Attributes that can be used with an IconAdView. */
        public static final int[] IconAdView = {
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029
        };
        public static final int IconAdView_contentHeight = 4;
        public static final int IconAdView_contentWidth = 3;
        public static final int IconAdView_imageHeight = 1;
        public static final int IconAdView_imageWidth = 0;
        public static final int IconAdView_titlePadding = 2;
    }
}

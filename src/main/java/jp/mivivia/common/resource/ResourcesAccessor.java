/*
 * Looks up the app's own string and boolean resources by name at run time. When no resource with
 * that name exists, it falls back to a default given by the caller.
 */
package jp.mivivia.common.resource;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesAccessor {
	
	private final Resources resources;
	private final String packageName;
	
	public ResourcesAccessor(Context context) {
		this.resources = context.getResources();
		packageName = context.getPackageName();
	}
	
	public String getString(String key) {
		// Returns null when no string resource has this name.
		return getString(key, null);
	}
	
	public String getString(String key, String defaultValue) {
    	String value;
    	
    	// getIdentifier returns 0 when the app's package has no resource of this type and name.
    	int id = resources.getIdentifier(key, "string", packageName);
    	if(id != 0){
    		value = resources.getString(id);
    	} else {
    		value = defaultValue;
    	}
    	
    	return value;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
    	int id = resources.getIdentifier(key, "bool", packageName);
    	if(id == 0) return defaultValue;
    	return resources.getBoolean(id);
	}

}

/*
 * Plain JUnit checks with no Android runtime: VersionName compares dot-separated parts as numbers,
 * and WeightedRandom returns null when empty and never picks a zero-weight item.
 */
package jp.mivivia.common;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import jp.mivivia.common.util.VersionName;
import jp.mivivia.common.util.WeightedRandom;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void testVersionNameComparesEachPartAsNumber() {
		// 1.2.10 ranks above 1.2.9 only because parts compare as numbers (10 > 9); missing parts
		// count as zero, and the non-numeric part in "2.x.3" comes back as 0.
		assertThat(new VersionName("1.2.10").compareTo(new VersionName("1.2.9")) > 0, is(true));
		assertThat(new VersionName("1.2").compareTo(new VersionName("1.2.0.0")), is(0));
		assertThat(new VersionName("2.x.3").getVersionName(3), is("2.0.3"));
	}

	@Test
	public void testWeightedRandomChoosesByWeight() {
		WeightedRandom<String> random = new WeightedRandom<String>();
		assertThat(random.choice(), nullValue());
		random.add("never", 0);
		random.add("always", 3);
		for (int i = 0; i < 20; i++) {
			assertThat(random.choice(), is("always"));
		}
	}
}

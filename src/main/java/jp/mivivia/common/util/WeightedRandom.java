/*
 * Picks one of the added items at random, with probability proportional to its weight.
 */
package jp.mivivia.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandom<T> {
	private List<WeightedObject<T>> mList = new ArrayList<WeightedObject<T>>();
	
	private static class WeightedObject<T> {
		T object = null;
		int weight = 1;
		public WeightedObject(T object, int weight) {
			super();
			this.object = object;
			this.weight = weight;
		}
	}
	
	/**
	 * 重み付きの要素を追加する。
	 * @param object
	 * @param weight 重み
	 */
	public void add(T object, int weight) {
		// A weight of zero is allowed; such an item is never picked.
		if(weight < 0) {
			throw new IllegalArgumentException();
		}
		mList.add(new WeightedObject<T>(object, weight));
	}
	
	/**
	 * 追加された要素からランダムに選出する。
	 * @return
	 */
	public T choice() {
		T result = null;
		// The sum is recomputed on each call, so items added between calls take part in the next
		// choice.
		int sum = getWeightSum();
		Random rand = new Random();
		try {
			// The loop subtracts each weight until the remaining value falls inside an item's
			// weight. With A=2, B=0, C=3 the sum is 5: draws 0 and 1 give A, while draws 2 to 4
			// skip B and give C.
			int random = rand.nextInt(sum);
			for(int i=0; i < mList.size(); ++i) {
				WeightedObject<T> obj = mList.get(i);
				if(random < obj.weight) {
					result = obj.object;
					break;
				}
				random -= obj.weight;
			}
		} catch(IllegalArgumentException e) {
			// sum <= 0 の場合、nullを返す
		}
		return result;
	}
	
	/**
	 * 追加された要素の重みの合計を取得する。
	 * @return
	 */
	public int getWeightSum() {
		int sum = 0;
		for(WeightedObject<T> obj: mList) {
			sum += obj.weight;
		}
		return sum;
	}
}

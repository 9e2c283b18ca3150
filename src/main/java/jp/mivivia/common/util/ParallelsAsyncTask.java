package jp.mivivia.common.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps AsyncTask so that subclasses implement the usual callbacks while execute runs tasks in
 * parallel on Honeycomb and later. Each wrapper owns one private InnerTask. The inner task's
 * callbacks forward to the wrapper's overridable methods. The wrapper's control methods (cancel,
 * get, status, progress) forward back to the inner task.
 */
public abstract class ParallelsAsyncTask<Params, Progress, Result> {
	/**
	 * Created together with the wrapper, so each wrapper instance can be executed only once, like
	 * a plain AsyncTask, which throws IllegalStateException on a second execute.
	 */
	private InnerTask<Params, Progress, Result> mTask = new InnerTask<Params, Progress, Result>(
			this);

	/**
	 * Runs on a worker thread; as in AsyncTask, the other callbacks run on the main thread.
	 */
	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
	}

	protected void onCancelled() {
	}

	protected final void publishProgress(Progress... values) {
		// AsyncTask.publishProgress is protected and final, so the call goes through a helper on
		// the inner task.
		mTask.callPublishProgress(values);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * in order to support pre-honeycomb OS
	 * 
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ParallelsAsyncTask<Params, Progress, Result> execute(
			Params... params) {
		// From Honeycomb on, plain AsyncTask.execute uses a serial executor, so the thread pool
		// executor is chosen explicitly to let several tasks run at once; older versions fall back
		// to plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			mTask.execute(params);
		}
		return this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ParallelsAsyncTask<Params, Progress, Result> executeOnExecutor(
			Executor exec, Params... params) {
		// Calls executeOnExecutor directly, which exists only from Honeycomb, so callers need that
		// API level.
		mTask.executeOnExecutor(exec, params);
		return this;
	}

	public Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mTask.get(timeout, unit);
	}

	public Result get() throws InterruptedException, ExecutionException {
		return mTask.get();
	}

	public AsyncTask.Status getStatus() {
		return mTask.getStatus();
	}

	public boolean isCancelled() {
		return mTask.isCancelled();
	}

	private static class InnerTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {
		/**
		 * The class is static, so this field is its only link to the wrapper whose callbacks it
		 * runs.
		 */
		private ParallelsAsyncTask<Params, Progress, Result> mWrapper = null;

		InnerTask(ParallelsAsyncTask<Params, Progress, Result> wrapper) {
			mWrapper = wrapper;
		}

		@Override
		protected Result doInBackground(Params... params) {
			return mWrapper.doInBackground(params);
		}

		@Override
		protected void onPreExecute() {
			mWrapper.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			mWrapper.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			mWrapper.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Result result) {
			mWrapper.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			mWrapper.onCancelled();
		}

		void callPublishProgress(Progress... values) {
			// Only an AsyncTask subclass can reach the protected publishProgress, which is why the
			// wrapper calls this helper.
			publishProgress(values);
		}
	}
}

/*
 * Wraps an Android AsyncTask in a class of its own, so subclasses override the usual lifecycle
 * hooks while the real task object stays private. Each wrapper builds one InnerTask in its
 * constructor. That task calls back into the wrapper for every hook, and the wrapper's public
 * methods pass start, cancel, progress and result queries on to it. Because the inner task is
 * created only once, one wrapper instance can be started only once, the same limit AsyncTask has.
 */
package com.fenvinor.android.sdk.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.fenvinor.android.sdk.AppDavis;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseAsyncTask<Params, Progress, Result> {

	/**
	 * Passes each AsyncTask callback on to the wrapper that created it, and holds no state besides
	 * that reference.
	 */
	private static class InnerTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

		private BaseAsyncTask<Params, Progress, Result> mWrapper = null;

		InnerTask(BaseAsyncTask<Params, Progress, Result> wrapper) {
			super();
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

		/**
		 * publishProgress is protected final in AsyncTask, so this package-visible bridge lets the
		 * outer wrapper reach it.
		 */
		void callPublishProgress(Progress... values) {
			publishProgress(values);
		}

	}

	private InnerTask<Params, Progress, Result> mTask = null;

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

	public BaseAsyncTask() {
		mTask = new InnerTask<Params, Progress, Result>(this);
	}

	protected final void publishProgress(Progress... values) {
		mTask.callPublishProgress(values);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
		// From Honeycomb on, tasks run on the executor held in AppDavis.ADVSFixedThreadPool
		// instead of the platform default; older releases fall back to plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTask.executeOnExecutor(AppDavis.ADVSFixedThreadPool, params);
		} else {
			mTask.execute(params);
		}
		return this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BaseAsyncTask<Params, Progress, Result> executeOnExecutor(
		Executor exec, Params... params) {
		mTask.executeOnExecutor(exec, params);
		return this;
	}

	public Result get(long timeout, TimeUnit unit) throws InterruptedException,
		ExecutionException, TimeoutException {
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
}

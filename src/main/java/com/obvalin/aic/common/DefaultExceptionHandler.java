package com.obvalin.aic.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 把未捕获异常的堆栈追加到应用文件目录下的crash.log，再交给之前的处理器。
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPrevious;

	public DefaultExceptionHandler(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Each activity installs a new handler; skip earlier ones of this class so the crash is
		// logged once and the chain does not grow.
		if (previous instanceof DefaultExceptionHandler) {
			previous = ((DefaultExceptionHandler) previous).mPrevious;
		}
		mPrevious = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			// The crash still goes on to the previous handler.
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}

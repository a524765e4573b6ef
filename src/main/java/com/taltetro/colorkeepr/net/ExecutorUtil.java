/*
 * Lazily creates one shared cached thread pool, which starts threads on demand and reuses idle
 * ones, and lets it be shut down.
 */
package com.taltetro.colorkeepr.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtil {
	
private static ExecutorService executorService = null;
	
	public static ExecutorService getInstance(){
		if (executorService == null){
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}
	
	public static void closeExecutor(){
		if (executorService != null){
			// The field is not cleared, so after shutdown getInstance keeps returning the stopped
			// pool and new submissions are rejected; call this only when no more tasks will be
			// submitted.
			executorService.shutdown();
		}
	}
}

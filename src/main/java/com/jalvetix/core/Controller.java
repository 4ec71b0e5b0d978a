/*
 * Runs named methods of a Service by reflection on a fixed pool of five threads. call waits for
 * the result and stores it in Cache under the method name. callAsync returns a Future at once; its
 * task later routes the returned Response to the succeed or fail hook, or reports reflection
 * errors through occurException. Each async task stays in a map until its service method returns a
 * value, so cancleAll can interrupt whatever is still running. Every access to that map holds the
 * Controller's own lock.
 */
package com.jalvetix.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public class Controller {

	private Service clientService;
	private ExecutorService executor;
	// 记录当前正在运行的Task，每当task执行完之后从该Map中移除
	// 当用户取消发送请求时可以根据它来取消任务
	private Map<Runnable, Future<?>> currentRunningTask = new HashMap<Runnable, Future<?>>();
	
	public Controller(Service clientService) {
		this.clientService = clientService;
		executor = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * Returns the first public method, inherited ones included, whose name matches. Overloads are
	 * not told apart by their parameters, so the method picked depends on the order getMethods
	 * yields. A null result means no method has that name.
	 */
	private Method findMethodByName(String methodName) {
		Method[] methods = clientService.getClass().getMethods();
		for (Method m : methods) {
			if (m.getName().equals(methodName)) return m;
		}
		return null;
	}
	
	/**
	 * These three hooks are empty here for subclasses to override. fail receives the response code
	 * together with whichever message text the response carried.
	 */
	protected void fail(ControllerListener listener,int code, String message, Response response) {
		
	}
	
	protected void occurException(ControllerListener listener,Exception e) {
		
	}
	
	protected void succeed(ControllerListener listener, Response response) {
		
	}
	
	
	
	/**
	 * Blocks the calling thread until the pooled task finishes, then caches the returned object
	 * under the method name. If the task throws or the wait is interrupted, the stack trace is
	 * printed and nothing is cached.
	 */
	public void call(final String name, final Object... args) {
		Callable<Object> task = new Callable<Object>() {
			
			public Object call() throws Exception {
				Method m = findMethodByName(name);
				if (m == null)
					;
				return m.invoke(clientService, args);
			}
		};
		Future<Object> future = executor.submit(task);
		try {
			Cache.put(name, future.get());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	public Future callAsync(final String name, final ControllerListener listener, final Object... args) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				Method m = findMethodByName(name);
				if (m == null) {
					occurException(listener, new NullPointerException());
					return;
				}
				try {
					// Points requests at this service's host before invoking. HOST is a static
					// field, so every pool thread shares the same value.
					Request.HOST = clientService.getHost();
					Object retObj = m.invoke(clientService, args);
					// Removal takes the same lock as the put in callAsync and the loop in
					// cancleAll, which keeps the map consistent across pool threads.
					synchronized(Controller.this) {
						currentRunningTask.remove(this);
					}
					// A task cancelled by cancleAll is interrupted, so its result is dropped and
					// no hook fires. A failed response reaches fail only if message or msg is
					// non-empty, with message checked first; a failed response with neither text
					// reaches no hook.
					if (!Thread.currentThread().isInterrupted()) {
						// The service method must return a Response or null. A null return fires
						// no hook.
						Response response = (Response) retObj; 
						if (response != null) {
							if (response.isSuccessful()) {
								succeed(listener, response);
							} 
							else if(StringUtils.isNotEmpty(response.getMessage())){
								fail(listener, response.getCode(), response.getMessage(), response);
							}
							else if(StringUtils.isNotEmpty(response.getMsg())){
								fail(listener, response.getCode(), response.getMsg(), response);
							}
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					occurException(listener, e);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					occurException(listener, e);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					occurException(listener, e);
				}
			}
		};
		Future<?> future = executor.submit(task);
		// The entry is added only after submit and under the lock, so cancleAll sees it once this
		// block ends.
		synchronized (Controller.this) {
			currentRunningTask.put(task, future);
			return future;
		}
	}

	/**
	 * Calls cancel(true) on every tracked Future, which interrupts the running tasks, and then
	 * empties the map so later completions find nothing to remove. Tasks that have already
	 * finished are unaffected.
	 */
	public void cancleAll() {
		synchronized (Controller.this) {
			Collection<Future<?>> c = currentRunningTask.values();
			Iterator<Future<?>> it = c.iterator();
			while (it.hasNext()) {
				Future<?> f = it.next();
				f.cancel(true);
			}
			currentRunningTask.clear();
		}
	}
	
}

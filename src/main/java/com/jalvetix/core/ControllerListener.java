/*
 * T is the reply type; fail still passes the reply, so callers can read more than its code and
 * message.
 */
package com.jalvetix.core;

/**
 * Callbacks of a Controller call: succeed with the reply when its code is 0, fail with the code
 * and message otherwise, occurException when the call itself threw.
 */
public interface ControllerListener<T> {

	void succeed(T response);

	void fail(int code, String message, T response);

	void occurException(Exception e);
}

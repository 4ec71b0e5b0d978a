/*
 * Enum of the three login states a train screen can be in; it carries no data or behaviour.
 */
package com.jalvetix.matrix.train.domain;

/**
 * Who the train screens act for: a user logged in to the railway site (USER_12306), a user logged
 * in to the app's own account (USER_IKA, booking through the agent), or nobody (LOGOUT).
 */
public enum TrainUserLoginStatus {
	USER_12306, USER_IKA, LOGOUT
}

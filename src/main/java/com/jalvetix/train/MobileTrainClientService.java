/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvetix.train;

public class MobileTrainClientService {
}

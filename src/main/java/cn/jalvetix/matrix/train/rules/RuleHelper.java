/*
 * Declares an empty class with no fields or methods.
 */
package cn.jalvetix.matrix.train.rules;

public class RuleHelper {
}

/*
 * An empty class with no fields or methods.
 */
package com.tencent.estvbc.shadow.common;

public class CommonInfo {
}

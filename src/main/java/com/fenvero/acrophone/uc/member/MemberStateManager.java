/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.fenvero.acrophone.uc.member;

public class MemberStateManager {
}

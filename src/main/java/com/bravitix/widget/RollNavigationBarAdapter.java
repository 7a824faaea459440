/*
 * Abstract Adapter with no members, leaving getCount and getView to subclasses.
 */
package com.bravitix.widget;

public abstract class RollNavigationBarAdapter implements Adapter{
}

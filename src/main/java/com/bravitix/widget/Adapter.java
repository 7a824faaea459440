/*
 * Declares a count-and-view contract for supplying child views by position.
 */
package com.bravitix.widget;

import android.view.View;
import android.view.ViewGroup;

public interface Adapter {

    public abstract int getCount();

    public abstract View getView(int pos, View convertView, ViewGroup container);
}

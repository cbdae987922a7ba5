/*
 * Declares an empty public class with no fields or methods.
 */
package com.brarano.daiyustage.ui.fragment;

public class MainViewFoundFragment{
}

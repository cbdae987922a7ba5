package com.brarano.daiyustage.model;

public enum ThreeLoginUserEnum {
	/**
	 * 微信登录key
	 */
	wx,
	/**
	 * Qq登录key
	 */
	qq,
	/**
	 * 新浪登录key
	 */
	sina,
}

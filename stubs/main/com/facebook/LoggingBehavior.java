/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the log levels Web names.
 */
package com.facebook;

/**
 * Has only three of the Facebook SDK's LoggingBehavior values.
 */
public enum LoggingBehavior {
	GRAPH_API_DEBUG_INFO,
	DEVELOPER_ERRORS,
	INCLUDE_RAW_RESPONSES
}

/*
 * Package-private holder of an order operation's id and name, used in EventBase's
 * listOrderOperation.
 */
package com.projects.octopusPro.base;

class OrderOperation {
	int OrderOperationId;
	String OrderOperationName;

}

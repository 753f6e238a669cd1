/*
 * Empty class with no members and no behaviour.
 */
package com.projects.octopusPro.base;

public class MyTextWatcher {
}

// Stand-in for the Facebook SDK (com.facebook.android): an error a dialog reports.
package com.facebook.android;

public class DialogError extends Throwable {
}

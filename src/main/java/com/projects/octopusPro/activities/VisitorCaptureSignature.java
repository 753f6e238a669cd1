package com.projects.octopusPro.activities;

/**
 * The visitor's signature (MeetingDetailsActivity, request code 4); same pad and result as
 * CaptureSignature.
 */
public class VisitorCaptureSignature extends CaptureSignature {
}

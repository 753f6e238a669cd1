package com.projects.octopusPro.activities;

/**
 * Owner signature for a weapon or equipment hand-over push (MainActivity); same pad and result as
 * CaptureSignature.
 */
public class WeaponCaptureSignature extends CaptureSignature {
}

/*
 * Replacement (stubs/, see README) for the ShowcaseView library's target type: what an overlay
 * points at. This replacement draws no pointer, so a target carries nothing.
 */
package com.espian.showcaseview.targets;

public interface Target {
}

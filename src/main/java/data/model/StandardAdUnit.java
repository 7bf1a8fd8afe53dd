/*
 * Concrete ad unit adding nothing to AdUnit, created for "mopub_unit" items.
 */
package data.model;

public class StandardAdUnit extends AdUnit {}

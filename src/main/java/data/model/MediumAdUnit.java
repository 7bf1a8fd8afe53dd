package data.model;

/**
 * Created by AdUnit.fromJson for the medium native unit. It adds no fields.
 */
public class MediumAdUnit extends AdUnit {}

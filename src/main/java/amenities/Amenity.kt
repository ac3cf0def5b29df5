package amenities

/** An amenity space as the amenities list shows it, under the name that its services give it. */
typealias Amenity = app.bmx.AmenitySpacePreview

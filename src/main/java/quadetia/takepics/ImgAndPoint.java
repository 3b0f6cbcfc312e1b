/*
 * Bundles an image path, its map coordinate and an extra string into one value that is passed
 * around together.
 */
package quadetia.takepics;

import com.baidu.mapapi.model.LatLng;

public class ImgAndPoint {

	String path;
	LatLng latlng;
	String other;
	public ImgAndPoint(String path, LatLng latlng,String other) {
		super();
		this.path = path;
		this.latlng = latlng;
		this.other=other;
	}

	
}

/*
 * An upload result with the photo parsed from the reply and a transient placeholder photo, set
 * through setFakePhoto and kept out of serialisation.
 */
package com.calredor.framework.greenwood.api.fatwood.responses;

public class UploadResponse extends FatwoodApiResponse {

    private Photo photo;
    private transient Photo fakePhoto;

    public Photo getPhoto() {
        return photo;
    }

    public Photo getFakePhoto() {
        return fakePhoto;
    }

    public void setFakePhoto(Photo fakePhoto) {
        this.fakePhoto = fakePhoto;
    }
}

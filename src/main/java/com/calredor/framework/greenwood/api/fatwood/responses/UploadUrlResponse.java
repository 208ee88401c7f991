/*
 * A response that carries only a public url string taken from the reply.
 */
package com.calredor.framework.greenwood.api.fatwood.responses;

public class UploadUrlResponse extends FatwoodApiResponse {

    public String url;
}

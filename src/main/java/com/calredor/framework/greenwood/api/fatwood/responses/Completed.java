/*
 * A response holding only a private completed flag, with no accessor.
 */
package com.calredor.framework.greenwood.api.fatwood.responses;

public class Completed extends FatwoodApiResponse {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private boolean completed;
}

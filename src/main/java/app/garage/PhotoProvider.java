/*
 * A one-method source of PhotoApi that Java code can implement.
 */
package app.garage;

/**
 * Source of PhotoApi. ApiFactory returns a new HttpScanApi per call.
 */
public interface PhotoProvider {
    PhotoApi getPhotoApi();
}

// Stand-in for the face-detection library's landmark result (an Android-native library that no
// registry here serves): the 212 points of one face.
package com.tenginekit.model;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarkInfo {
    public List<LandmarkPoint> landmarks = new ArrayList<>();

    public static class LandmarkPoint {
        public float X;
        public float Y;

        public LandmarkPoint(float x, float y) {
            X = x;
            Y = y;
        }
    }
}

// Stand-in for the Facebook SDK's com.facebook.share.Sharer (the SDK is not served): only its Result, the
// outcome of a share that went through.
package com.facebook.share;

public interface Sharer {

    class Result {

        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}

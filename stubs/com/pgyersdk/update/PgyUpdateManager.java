// Stand-in for the Pgyer update service (com.pgyersdk.update.PgyUpdateManager): the distribution service answers "no update".
package com.pgyersdk.update;

public class PgyUpdateManager {
    public static class Builder {
        private UpdateManagerListener listener;

        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean canRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean delete) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The setters above are ignored, and this reports no update at once on the calling thread
         * without asking any server.
         */
        public void register() {
            if (listener != null) listener.onNoUpdateAvailable();
        }
    }
}

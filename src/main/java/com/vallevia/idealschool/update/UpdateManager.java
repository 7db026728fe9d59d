/*
 * Holds a context handed over by a Builder. Its constructors are private, so the only way to make
 * one is Builder.create(context).build(). The builder does nothing more than carry that context
 * across.
 */
package com.vallevia.idealschool.update;

import android.content.Context;

/**
 * The app's update manager, made once at start (G.UpdateManagerInstance).
 */
public class UpdateManager {

    private final Context context;

    private UpdateManager(Builder builder) {
        this.context = builder.context;
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}

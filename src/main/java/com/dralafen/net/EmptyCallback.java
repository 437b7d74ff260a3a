package com.dralafen.net;

import b.r;

public class EmptyCallback<T> implements b.d<T> {
    @Override
    public void onResponse(b.b_2<T> call, r<T> response) {

    }

    @Override
    public void onFailure(b.b_2<T> call, Throwable t) {

    }
}

package com.mpaas.mps.adapter.api;

public final class R {
}

package com.syrifen.qrcode.api;

public final class R {
}

package com.custom.ads;

public interface InterstitialAdAction {
    void doAction();
}

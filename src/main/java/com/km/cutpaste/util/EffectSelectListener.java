package com.km.cutpaste.util;

/** Told by {@link UtilUIEffectMenu} which effect thumbnail was tapped (its drawable id). */
public interface EffectSelectListener {
    void onEffectSelect(int effectId);
}

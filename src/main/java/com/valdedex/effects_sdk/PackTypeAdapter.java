package com.valdedex.effects_sdk;

import com.google.a.c.a;
import com.google.a.f;
import com.google.a.h;
import com.google.a.m;
import com.google.a.p;
import com.google.a.s;
import com.google.a.t;

import java.lang.reflect.Type;
import java.util.List;

class PackTypeAdapter implements t<Pack> {
    private f gson;

    protected PackTypeAdapter(ManifestManager manager) {
        this.manager = manager;
        h builder = new h();
        builder.a(new a<List<FilterAction>>(){}.getType(), new FilterActionTypeAdapter(manager));
        builder.a();
        gson = builder.b();
    }

    @Override
    public m serialize(Pack src,
                                 Type typeOfSrc, s context) {
        p packJson = gson.a(src).l();
        if (src.items.size() == 0) { packJson.a("items"); }
        return packJson;
    }

    final ManifestManager manager;
}

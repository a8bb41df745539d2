package com.valdedex.effects_sdk;

import com.google.a.b.a.e;
import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.m;
import com.google.a.p;
import com.google.a.s;
import com.google.a.t;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ManifestTypeAdapter implements l<Manifest>, t<Manifest> {

    ManifestTypeAdapter(ManifestManager manager) {
        this.manager = manager;
    }

    @Override
    public m serialize(Manifest src,
                                 Type typeOfSrc, s context) {
        p container = new p();

        container.a("id", src.id);
        container.a("application_id", src.application_id);
        for (String packTypeP : Pack.ALL_PACK_TYPES) {
            j thisPackType = new j();
            for (Pack pack : src.allPacks.get(packTypeP)) {
                thisPackType.a(manager.gson.a(pack));
            }
            container.a(packTypeP, thisPackType);
        }

        return container;
    }

    final ManifestManager manager;

    @Override
    public Manifest deserialize(m json,
                                          Type typeOfT, k jdc) {
        p jdcWrapped = json.l();
        Manifest ret = new Manifest();

        ret.id = jdcWrapped.b("id").c();
        ret.application_id = jdcWrapped.b("application_id").c();

        for (String packTypeP : Pack.ALL_PACK_TYPES) {
            List<Pack> thisPackType = new ArrayList<>();
            j thisPackTypeJson = jdcWrapped.b(packTypeP).m();
            for (int i = 0; i < thisPackTypeJson.a(); ++i) {
                p packJson = thisPackTypeJson.a(i).l();
                Object parsedPack = packJson == null ? null : manager.gson.a(new e(packJson), Pack.class);
                Pack pack = (Pack) com.google.a.b.p.a(Pack.class).cast(parsedPack);
                pack.setType(Pack.TYPE.getType(packTypeP));
                for (Item item : pack.items) {
                    item.pack = pack;
                    item.setFilterActionsBaseDir();
                }
                thisPackType.add(pack);
            }
            ret.allPacks.put(packTypeP, thisPackType);
        }

        return ret;
    }
}

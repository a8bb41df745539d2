package com.valdedex.effects_sdk;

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
import java.util.Map;

class FilterActionTypeAdapter implements l<List<FilterAction>>, t<List<FilterAction> > {

    FilterActionTypeAdapter(ManifestManager manager) {
        this.manager = manager;
    }

    @Override
    public m serialize(List<FilterAction> src,
                                 Type typeOfSrc, s context) {
        j actions = new j();
        for (FilterAction action : src) {
            p actionContainer = new p();
            FilterAction.FilterActionType type = action.getType();
            String typeName = FilterAction.FILTER_STRINGS.get(type.ordinal());
            actionContainer.a("name", typeName);
            for (String parm : action.parms.keySet()) {
                actionContainer.a(parm, action.parms.get(parm));
            }
            actions.a(actionContainer);
        }
        return actions;
    }

    final ManifestManager manager;

    @Override
    public List<FilterAction> deserialize(m json,
                                          Type typeOfT, k jdc) {
        ArrayList<FilterAction> ret = new ArrayList<>();
        for (m actionContainerE : json.m()) {
            p actionContainer = actionContainerE.l();
            m nameElt = actionContainer.b("name");
            String name = nameElt.c();
            FilterAction newAction = new FilterAction(R1PhotoEffectsSDK.getManager().ApplicationContext);
            int type = FilterAction.FILTER_STRINGS.indexOf(name);
            newAction.setType(FilterAction.FilterActionType.values()[type]);
            for (Map.Entry<String, m> parm : actionContainer.l().a()) {
                newAction.parms.put(parm.getKey(), parm.getValue().c());
            }
            ret.add(newAction);
        }
        return ret;
    }
}

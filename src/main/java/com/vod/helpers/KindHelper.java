/*
 * Keeps one process-wide copy of the server's category tree and year list. update replaces both
 * whole, and the synchronized getters hand out fresh copies of the lists. update parses the
 * "kinds" array with Gson, marks every node at every depth unselected, and turns each year string
 * into a made-up VodKind that queries the "year" field. A lookup by a top kind's name that matches
 * nothing falls back to an empty VodKind, so the caller gets empty lists rather than null.
 */
package com.vod.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of the content server, kept once loaded. JSON: {"kinds":[VodKind…],"years":["2024","2023"]};
 * each top kind carries its children (sub-kinds), area and lang filter entries. The lists handed out
 * are new lists that a page may change; the kinds in them are the kept ones.
 */
public final class KindHelper {
    private static final KindHelper INS = new KindHelper();

    private List<VodKind> pKinds = new ArrayList<>();
    private List<VodKind> years = new ArrayList<>();

    private KindHelper() {
    }

    public static KindHelper Ins() {
        return INS;
    }

    /** Keeps the kinds of the server's answer. */
    public synchronized void update(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        List<VodKind> kinds = new ArrayList<>();
        Gson gson = new Gson();
        // The "kinds" array is read unconditionally, while "years" may be absent, which leaves the
        // year list empty.
        for (JsonElement e : root.getAsJsonArray("kinds")) {
            kinds.add(gson.fromJson(e, VodKind.class));
        }
        List<VodKind> yearKinds = new ArrayList<>();
        JsonArray ys = root.getAsJsonArray("years");
        // The ys != null test in the loop condition covers an answer with no "years" array.
        for (int i = 0; ys != null && i < ys.size(); i++) {
            VodKind y = new VodKind();
            y.setName(ys.get(i).getAsString());
            y.setJsonFieldName("year");
            y.setJsonFieldValue(y.getName());
            // Year entries start unselected, like the server's kinds.
            y.setStatus(2);
            yearKinds.add(y);
        }
        // Both lists are swapped in only after they are fully built, so if parsing throws partway,
        // the old lists stay in place.
        pKinds = unselected(kinds);
        years = yearKinds;
    }

    /** Kinds from the server start unselected (status 2), with their children, areas and langs. */
    private static List<VodKind> unselected(List<VodKind> kinds) {
        // Recurses into children, area and lang to any depth; an empty getter result stops the
        // recursion.
        for (VodKind k : kinds) {
            k.setStatus(2);
            unselected(k.getChildren());
            unselected(k.getArea());
            unselected(k.getLang());
        }
        return kinds;
    }

    /** The top kinds. */
    public synchronized List<VodKind> getPKinds() {
        return new ArrayList<>(pKinds);
    }

    private synchronized VodKind pKind(String name) {
        for (VodKind k : pKinds) {
            if (k.getName().equals(name)) return k;
        }
        // An unknown name gives a new, empty kind, so the lists built from it are empty rather
        // than null.
        return new VodKind();
    }

    /** The sub-kinds of the top kind of this name. */
    public List<VodKind> getCKinds(String pName) {
        // The copy can be changed freely, but its elements are the kept kinds, so setting a status
        // on them changes the shared tree.
        return new ArrayList<>(pKind(pName).getChildren());
    }

    public List<VodKind> getAreaCache(String pName) {
        return new ArrayList<>(pKind(pName).getArea());
    }

    public List<VodKind> getLangCache(String pName) {
        return new ArrayList<>(pKind(pName).getLang());
    }

    public synchronized List<VodKind> getYearsCache() {
        return new ArrayList<>(years);
    }

    /** Whether the kind is one of the server's top kinds (not one the app made). */
    public synchronized boolean kindFromSer(VodKind kind) {
        for (VodKind k : pKinds) {
            // Compares by identity, not by equals: a made-up kind with the same name gives false,
            // as do kinds from before the last update and any child, area or lang entry.
            if (k == kind) return true;
        }
        return false;
    }
}

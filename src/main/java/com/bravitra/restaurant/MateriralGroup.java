/*
 * Mutable value holder: the constructor sets both ids and the setters may change them later. It
 * defines no equals or hashCode, so instances compare by identity.
 */
package com.bravitra.restaurant;

/**
 * Pairs a material id with a group id.
 */
public class MateriralGroup {
    private long id_material;
    private long id_group;

    public MateriralGroup(long idMaterial, long groupId)
    {
        id_material = idMaterial;
        id_group = groupId;
    }

    public long getId_material() {
        return id_material;
    }

    public void setId_material(long id_material) {
        this.id_material = id_material;
    }

    public long getId_group() {
        return id_group;
    }

    public void setId_group(long id_group) {
        this.id_group = id_group;
    }
}

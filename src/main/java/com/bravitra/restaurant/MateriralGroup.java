package com.bravitra.restaurant;

/**
 * Pairs a material id with a group id. The accessors say id_material, while the field is spelled
 * id_materiarl.
 */
public class MateriralGroup {
    private long id_materiarl;
    private long id_group;

    public MateriralGroup(long idmeteria, long grouId)
    {
        id_materiarl = idmeteria;
        id_group = grouId;
    }

    public long getId_material() {
        return id_materiarl;
    }

    public void setId_material(long id_materiarl) {
        this.id_materiarl = id_materiarl;
    }

    public long getId_group() {
        return id_group;
    }

    public void setId_group(long id_group) {
        this.id_group = id_group;
    }
}

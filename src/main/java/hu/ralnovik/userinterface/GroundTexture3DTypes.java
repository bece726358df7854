/*
 * Fixed set of thirteen ground textures, D0 to D12, each pairing a numeric id with a texture name.
 * The ids match the declaration order, so D0 has id 0 and D12 has id 12. getTextureNames walks
 * getValues to build a name array that is indexed by id.
 */
package hu.ralnovik.userinterface;

import hu.ralnovik.R;

public enum GroundTexture3DTypes {

    D0 (0, R.drawable.drha, ""),
    D1 (1, R.drawable.dr1, "Terrain_Dirt_D1"),
    D2 (2, R.drawable.dr2, "Terrain_Dirt_D2"),
    D3 (3, R.drawable.dr3, "Terrain_Dirt_D3"),
    D4 (4, R.drawable.dr4, "Terrain_Dirt_D4"),
    D5 (5, R.drawable.dr5, "Terrain_Dirt_D5"),
    D6 (6, R.drawable.dr6, "Terrain_Dirt_D6"),
    D7 (7, R.drawable.dr7, "Terrain_Dirt_D7"),
    D8 (8, R.drawable.dr8, "Terrain_Dirt_D8"),
    D9 (9, R.drawable.dr9, "Terrain_Dirt_D9"),
    D10 (10, R.drawable.dr10, "Terrain_Dirt_D10"),
    D11 (11, R.drawable.dr11, "Terrain_Dirt_D11"),
    D12 (12, R.drawable.dr12, "Terrain_Dirt_D12");

    public int id;
    public String textureName;

    private GroundTexture3DTypes(int iId, int iImageResourceId, String iTextureName){
        id = iId;
        textureName = iTextureName;
    }

    /**
     * Returns an array with the ground texture names
     * @return
     */
    public static String[] getTextureNames(){
        // Names come out in getValues order, so names[i] belongs to the texture with id i; for
        // example, index 3 gives "Terrain_Dirt_D3".
        GroundTexture3DTypes[] values = GroundTexture3DTypes.getValues();
        String[] names = new String[values.length];
        for(int i = 0; i < values.length; i++){
            names[i] = values[i].getTextureName();
        }
        return names;
    }

    public static GroundTexture3DTypes[] getValues(){
        // A new array is built on every call, so a caller can reorder or overwrite it without
        // affecting other callers.
        GroundTexture3DTypes[] returnArray = {D0, D1, D2, D3, D4, D5, D6, D7, D8, D9, D10, D11, D12};
        return returnArray;
    }

    public int getId(){
        return id;
    }

    public String getTextureName(){
        return textureName;
    }

}

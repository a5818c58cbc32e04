/*
 * Lists Android raw resource IDs in nine groups and exposes them as one flat, zero-based sequence.
 * m_anResources fixes the order of the groups, Count sums their lengths to 442, and GetResource
 * maps a flat index to an ID by walking the groups in that order and subtracting each group's
 * length. A single shared instance is created lazily by getInstance. Because positions come from
 * array order, inserting, removing or reordering any entry shifts the flat index of every later
 * resource.
 */
package com.fenvimex.japanlife;

public class Resources
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Resources instance;

    /**
     * 236 entries: maptexinfo at index 0, then mapdata000 to mapdata234 at indices 1 to 235; these
     * are also their flat indices, since this group comes first.
     */
    int[] m_anMapdata =
    {
        R.raw.maptexinfo,
        R.raw.mapdata000,
        R.raw.mapdata001,
        R.raw.mapdata002,
        R.raw.mapdata003,
        R.raw.mapdata004,
        R.raw.mapdata005,
        R.raw.mapdata006,
        R.raw.mapdata007,
        R.raw.mapdata008,
        R.raw.mapdata009,
        R.raw.mapdata010,
        R.raw.mapdata011,
        R.raw.mapdata012,
        R.raw.mapdata013,
        R.raw.mapdata014,
        R.raw.mapdata015,
        R.raw.mapdata016,
        R.raw.mapdata017,
        R.raw.mapdata018,
        R.raw.mapdata019,
        R.raw.mapdata020,
        R.raw.mapdata021,
        R.raw.mapdata022,
        R.raw.mapdata023,
        R.raw.mapdata024,
        R.raw.mapdata025,
        R.raw.mapdata026,
        R.raw.mapdata027,
        R.raw.mapdata028,
        R.raw.mapdata029,
        R.raw.mapdata030,
        R.raw.mapdata031,
        R.raw.mapdata032,
        R.raw.mapdata033,
        R.raw.mapdata034,
        R.raw.mapdata035,
        R.raw.mapdata036,
        R.raw.mapdata037,
        R.raw.mapdata038,
        R.raw.mapdata039,
        R.raw.mapdata040,
        R.raw.mapdata041,
        R.raw.mapdata042,
        R.raw.mapdata043,
        R.raw.mapdata044,
        R.raw.mapdata045,
        R.raw.mapdata046,
        R.raw.mapdata047,
        R.raw.mapdata048,
        R.raw.mapdata049,
        R.raw.mapdata050,
        R.raw.mapdata051,
        R.raw.mapdata052,
        R.raw.mapdata053,
        R.raw.mapdata054,
        R.raw.mapdata055,
        R.raw.mapdata056,
        R.raw.mapdata057,
        R.raw.mapdata058,
        R.raw.mapdata059,
        R.raw.mapdata060,
        R.raw.mapdata061,
        R.raw.mapdata062,
        R.raw.mapdata063,
        R.raw.mapdata064,
        R.raw.mapdata065,
        R.raw.mapdata066,
        R.raw.mapdata067,
        R.raw.mapdata068,
        R.raw.mapdata069,
        R.raw.mapdata070,
        R.raw.mapdata071,
        R.raw.mapdata072,
        R.raw.mapdata073,
        R.raw.mapdata074,
        R.raw.mapdata075,
        R.raw.mapdata076,
        R.raw.mapdata077,
        R.raw.mapdata078,
        R.raw.mapdata079,
        R.raw.mapdata080,
        R.raw.mapdata081,
        R.raw.mapdata082,
        R.raw.mapdata083,
        R.raw.mapdata084,
        R.raw.mapdata085,
        R.raw.mapdata086,
        R.raw.mapdata087,
        R.raw.mapdata088,
        R.raw.mapdata089,
        R.raw.mapdata090,
        R.raw.mapdata091,
        R.raw.mapdata092,
        R.raw.mapdata093,
        R.raw.mapdata094,
        R.raw.mapdata095,
        R.raw.mapdata096,
        R.raw.mapdata097,
        R.raw.mapdata098,
        R.raw.mapdata099,
        R.raw.mapdata100,
        R.raw.mapdata101,
        R.raw.mapdata102,
        R.raw.mapdata103,
        R.raw.mapdata104,
        R.raw.mapdata105,
        R.raw.mapdata106,
        R.raw.mapdata107,
        R.raw.mapdata108,
        R.raw.mapdata109,
        R.raw.mapdata110,
        R.raw.mapdata111,
        R.raw.mapdata112,
        R.raw.mapdata113,
        R.raw.mapdata114,
        R.raw.mapdata115,
        R.raw.mapdata116,
        R.raw.mapdata117,
        R.raw.mapdata118,
        R.raw.mapdata119,
        R.raw.mapdata120,
        R.raw.mapdata121,
        R.raw.mapdata122,
        R.raw.mapdata123,
        R.raw.mapdata124,
        R.raw.mapdata125,
        R.raw.mapdata126,
        R.raw.mapdata127,
        R.raw.mapdata128,
        R.raw.mapdata129,
        R.raw.mapdata130,
        R.raw.mapdata131,
        R.raw.mapdata132,
        R.raw.mapdata133,
        R.raw.mapdata134,
        R.raw.mapdata135,
        R.raw.mapdata136,
        R.raw.mapdata137,
        R.raw.mapdata138,
        R.raw.mapdata139,
        R.raw.mapdata140,
        R.raw.mapdata141,
        R.raw.mapdata142,
        R.raw.mapdata143,
        R.raw.mapdata144,
        R.raw.mapdata145,
        R.raw.mapdata146,
        R.raw.mapdata147,
        R.raw.mapdata148,
        R.raw.mapdata149,
        R.raw.mapdata150,
        R.raw.mapdata151,
        R.raw.mapdata152,
        R.raw.mapdata153,
        R.raw.mapdata154,
        R.raw.mapdata155,
        R.raw.mapdata156,
        R.raw.mapdata157,
        R.raw.mapdata158,
        R.raw.mapdata159,
        R.raw.mapdata160,
        R.raw.mapdata161,
        R.raw.mapdata162,
        R.raw.mapdata163,
        R.raw.mapdata164,
        R.raw.mapdata165,
        R.raw.mapdata166,
        R.raw.mapdata167,
        R.raw.mapdata168,
        R.raw.mapdata169,
        R.raw.mapdata170,
        R.raw.mapdata171,
        R.raw.mapdata172,
        R.raw.mapdata173,
        R.raw.mapdata174,
        R.raw.mapdata175,
        R.raw.mapdata176,
        R.raw.mapdata177,
        R.raw.mapdata178,
        R.raw.mapdata179,
        R.raw.mapdata180,
        R.raw.mapdata181,
        R.raw.mapdata182,
        R.raw.mapdata183,
        R.raw.mapdata184,
        R.raw.mapdata185,
        R.raw.mapdata186,
        R.raw.mapdata187,
        R.raw.mapdata188,
        R.raw.mapdata189,
        R.raw.mapdata190,
        R.raw.mapdata191,
        R.raw.mapdata192,
        R.raw.mapdata193,
        R.raw.mapdata194,
        R.raw.mapdata195,
        R.raw.mapdata196,
        R.raw.mapdata197,
        R.raw.mapdata198,
        R.raw.mapdata199,
        R.raw.mapdata200,
        R.raw.mapdata201,
        R.raw.mapdata202,
        R.raw.mapdata203,
        R.raw.mapdata204,
        R.raw.mapdata205,
        R.raw.mapdata206,
        R.raw.mapdata207,
        R.raw.mapdata208,
        R.raw.mapdata209,
        R.raw.mapdata210,
        R.raw.mapdata211,
        R.raw.mapdata212,
        R.raw.mapdata213,
        R.raw.mapdata214,
        R.raw.mapdata215,
        R.raw.mapdata216,
        R.raw.mapdata217,
        R.raw.mapdata218,
        R.raw.mapdata219,
        R.raw.mapdata220,
        R.raw.mapdata221,
        R.raw.mapdata222,
        R.raw.mapdata223,
        R.raw.mapdata224,
        R.raw.mapdata225,
        R.raw.mapdata226,
        R.raw.mapdata227,
        R.raw.mapdata228,
        R.raw.mapdata229,
        R.raw.mapdata230,
        R.raw.mapdata231,
        R.raw.mapdata232,
        R.raw.mapdata233,
        R.raw.mapdata234
    };

    /**
     * 87 entries, packed0 to packed86, at flat indices 236 to 322.
     */
    int[] m_anPackedData =
    {
        R.raw.packed0,
        R.raw.packed1,
        R.raw.packed2,
        R.raw.packed3,
        R.raw.packed4,
        R.raw.packed5,
        R.raw.packed6,
        R.raw.packed7,
        R.raw.packed8,
        R.raw.packed9,
        R.raw.packed10,
        R.raw.packed11,    
        R.raw.packed12,    
        R.raw.packed13,
        R.raw.packed14,
        R.raw.packed15,
        R.raw.packed16,
        R.raw.packed17,
        R.raw.packed18,
        R.raw.packed19,
        R.raw.packed20,
        R.raw.packed21,    
        R.raw.packed22,    
        R.raw.packed23,
        R.raw.packed24,
        R.raw.packed25,
        R.raw.packed26,
        R.raw.packed27,
        R.raw.packed28,
        R.raw.packed29,
        R.raw.packed30,
        R.raw.packed31,    
        R.raw.packed32,    
        R.raw.packed33,
        R.raw.packed34,
        R.raw.packed35,
        R.raw.packed36,
        R.raw.packed37,
        R.raw.packed38,
        R.raw.packed39,
        R.raw.packed40,
        R.raw.packed41,    
        R.raw.packed42,    
        R.raw.packed43,
        R.raw.packed44,
        R.raw.packed45,
        R.raw.packed46,
        R.raw.packed47,
        R.raw.packed48,
        R.raw.packed49,
        R.raw.packed50,
        R.raw.packed51,    
        R.raw.packed52,    
        R.raw.packed53,
        R.raw.packed54,
        R.raw.packed55,
        R.raw.packed56,
        R.raw.packed57,
        R.raw.packed58,
        R.raw.packed59,
        R.raw.packed60,
        R.raw.packed61,    
        R.raw.packed62,    
        R.raw.packed63,
        R.raw.packed64,
        R.raw.packed65,
        R.raw.packed66,
        R.raw.packed67,
        R.raw.packed68,
        R.raw.packed69,
        R.raw.packed70,
        R.raw.packed71,    
        R.raw.packed72,    
        R.raw.packed73,
        R.raw.packed74,
        R.raw.packed75,
        R.raw.packed76,
        R.raw.packed77,
        R.raw.packed78,
        R.raw.packed79,
        R.raw.packed80,
        R.raw.packed81,    
        R.raw.packed82,   
        R.raw.packed83,   
        R.raw.packed84,    
        R.raw.packed85,   
        R.raw.packed86
    };

    /**
     * 4 entries at flat indices 323 to 326, right after the packed group.
     */
    int[] m_anMovie =
    {
        R.raw.movie_omikuji,
        R.raw.movie_omikuji6,    
        R.raw.movie_omikuji_gold,    
        R.raw.movie_omikuji_gold6    
    };

    /**
     * 17 entries at flat indices 327 to 343, from data_building at 327 to data_collection at 343.
     */
    int[] m_anData =
    {
        R.raw.data_building,
        R.raw.data_buildingtype,
        R.raw.data_shop,
        R.raw.data_hotel,
        R.raw.data_shopmotion,
        R.raw.child_parent,
        R.raw.effect_attachment,
        R.raw.data_player,
        R.raw.data_quest,
        R.raw.data_store,
        R.raw.data_npc, 
        R.raw.data_bundle, 
        R.raw.data_theme, 
        R.raw.data_building_theme, 
        R.raw.data_bundlebuildings,
        R.raw.data_animation,
        R.raw.data_collection
    };

    /**
     * 25 entries at flat indices 344 to 368: three blocks of eight (common, building, quest), each
     * in the same suffix order of none, j, sc, tc, fr, kr, th, id, and then message_filtered_word
     * last at 368.
     */
    int[] m_anMessage =
    {
        R.raw.message_common,
        R.raw.message_common_j,    
        R.raw.message_common_sc,    
        R.raw.message_common_tc,    
        R.raw.message_common_fr,    
        R.raw.message_common_kr,    
        R.raw.message_common_th,    
        R.raw.message_common_id,    
        R.raw.message_building,
        R.raw.message_building_j,    
        R.raw.message_building_sc,    
        R.raw.message_building_tc,    
        R.raw.message_building_fr,    
        R.raw.message_building_kr,    
        R.raw.message_building_th,    
        R.raw.message_building_id,    
        R.raw.message_quest,     
        R.raw.message_quest_j,     
        R.raw.message_quest_sc,     
        R.raw.message_quest_tc,     
        R.raw.message_quest_fr,     
        R.raw.message_quest_kr,     
        R.raw.message_quest_th,     
        R.raw.message_quest_id,     
        R.raw.message_filtered_word
    };
 
    /**
     * 4 entries at flat indices 369 to 372, from font at 369 to mascot_town_35 at 372.
     */
    int[] m_anFont =
    {
        R.raw.font,
        R.raw.eswfont,
        R.raw.start_town,
        R.raw.mascot_town_35
    };
   
    /**
     * 61 entries at flat indices 373 to 433. Names mostly alternate _e and _t but not strictly:
     * the snow entries have two _e names before one _t, so even or odd position does not tell the
     * two kinds apart. eff_sparkle_t appears six times, and each occurrence takes its own index.
     */
    int[] m_anEffect =
    {
        R.raw.eff_smoke_00_e,
        R.raw.eff_smoke_00_t,
        R.raw.eff_smoke_01_e,
        R.raw.eff_smoke_01_t,
        R.raw.eff_clouds_00_e,
        R.raw.eff_clouds_t,
        R.raw.eff_camera_flash_e,
        R.raw.eff_flash_t,
        R.raw.eff_fireworks_e,
        R.raw.eff_white_particle_t,
        R.raw.eff_train_smoke_e,
        R.raw.eff_train_smoke_t,
        R.raw.eff_sakura_falling_e,
        R.raw.eff_sakura_petal_t,
        R.raw.eff_maple_falling_e,
        R.raw.eff_maple_leaf_t,
        R.raw.eff_snow_falling_e,
        R.raw.eff_snow_small_e,
        R.raw.eff_snow_t,
        R.raw.eff_bat_flying_e,
        R.raw.eff_bat_t,
        R.raw.eff_confetti_e,
        R.raw.eff_confetti_t,
        R.raw.eff_fly_swarm_e,
        R.raw.eff_fly_swarm_t,
        R.raw.eff_sparkle_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_mist_e,
        R.raw.eff_mist_t,
        R.raw.eff_smoke_yakiniku_e,
        R.raw.eff_smoke_yakiniku_t,
        R.raw.eff_bigidolsparkleeffect_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_bridgesparkleeffect_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_diamondsparkleeffect_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_goldentemplesparkleeffect_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_smallidolsparkleeffect_e,
        R.raw.eff_sparkle_t,
        R.raw.eff_bonus_e,
        R.raw.eff_glitter_t,
        R.raw.eff_night_e,  
        R.raw.eff_night_t,  
        R.raw.eff_valentine_e,  
        R.raw.eff_valentine_t,  
        R.raw.eff_hinachoco_e,  
        R.raw.eff_hinachoco_t,  
        R.raw.eff_sakura_e,  
        R.raw.eff_sakura_t,  
        R.raw.eff_dandelion_e,  
        R.raw.eff_dandelion_t,  
        R.raw.eff_fish_doll_e,  
        R.raw.eff_fish_t,  
        R.raw.eff_comet_n_shootingstar_e, 
        R.raw.eff_comet_n_shootingstar_t,  
        R.raw.eff_summer_e,  
        R.raw.eff_summer_t,
        R.raw.eff_rain_e,  
        R.raw.eff_rain_t,
    };

    /**
     * 2 entries: airporttexinfo at flat index 434 and airportdata at 435.
     */
    int[] m_anAirport =
    {
        R.raw.airporttexinfo,
        R.raw.airportdata
    };
    
    /**
     * 6 entries at flat indices 436 to 441; uitheme_mapselection_theme at 441 is the last valid
     * index.
     */
    int[] m_anUITheme =
    {
        R.raw.uitheme_languageselectionwindow_theme,
        R.raw.uitheme_giftwindow_theme, 
        R.raw.uitheme_newsletterwindow_theme,
        R.raw.uitheme_hotelstaffhiringwindow_theme,
        R.raw.uitheme_testwindow_theme,
        R.raw.uitheme_mapselection_theme
    };
    
    /**
     * Instance initializers run in textual order, and Java rejects a forward reference by simple
     * name here, so this must stay after the arrays it lists. The order here is the order
     * GetResource walks, so it defines every flat index.
     */
    int[][] m_anResources = 
    {
        m_anMapdata,  
        m_anPackedData,
        m_anMovie,
        m_anData,        
        m_anMessage,
        m_anFont,
        m_anEffect,
        m_anAirport,
        m_anUITheme
    };

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static Resources getInstance()
    {
        if (instance == null)
        {
            instance = new Resources();
        }

        return instance;
    }

    /**
     * Reports some group sizes with adjustments: Mapdata prints 236 - 2 = 234 and Packed 87 - 1 =
     * 86, while Effect (61), Data (17) and Messages (25) print as they are; Movie, Font, Airport
     * and UITheme are left out. Because the name is ToString rather than toString, it does not
     * override Object.toString, and string conversion of a Resources object does not use it.
     */
    public String ToString()
    {
        return "Mapdata: " + (m_anMapdata.length - 2) + "\n"
               + "Packed: " + (m_anPackedData.length - 1) + "\n"
               + "Effect: " + m_anEffect.length + "\n"
               + "Data: " + m_anData.length + "\n"
               + "Messages: " + m_anMessage.length;
    }

    /**
     * Sums the group lengths: 236 + 87 + 4 + 17 + 25 + 4 + 61 + 2 + 6 = 442, so GetResource
     * accepts indices 0 through 441.
     */
    public int Count()
    {
        int count = 0;
        for (int[] anResource : m_anResources)
        {
            // Duplicates such as the six eff_sparkle_t entries are counted separately, because
            // each holds its own position.
            count += anResource.length;
        }

        return count;
    }

    /**
     * Returns the resource ID at a flat index, or -1 for a negative index or one at or beyond
     * Count().
     */
    public int GetResource(int index)
    {
        // Negative input skips the loop; without this check a negative index would pass the first
        // length test and index the map array with a negative value, which throws.
        if (index >= 0)
        {
            for (int[] anResource : m_anResources)
            {
                // The strict comparison puts an index equal to a group's length into the next
                // group: index 236 yields packed0.
                if (index < anResource.length)
                {
                    // Example: index 240 is not below 236, becomes 4 after the map group, and 4 <
                    // 87 returns R.raw.packed4. Index 373 is reduced to 0 by the time it reaches
                    // the effect group and returns eff_smoke_00_e.
                    return anResource[index];
                }

                // Subtracting after the failed check keeps the index relative to the next group.
                index -= anResource.length;
            }
        }

        // Reached for negative input and for 442 or more, which runs past every group.
        return -1;
    }

}

package com.velvenex.ecuador.modules.main

enum class FragmentType(val value: Int) {
    Home(0),
    News(1),
    Competitions(2),
    Sponsors(3),
    WannaSee(4),
    Twitter(5),
    Contact(6),
    Favourites(7),
    Settings(8),
    Notifications(9),
    Player(10),
    Team(11),
    Club(12),
    ManageShortcuts(13),
    Competition(14),
    ISpotWeb(15),
    NewDetails(16),
    Stadium(17),
    MatchRecord(18),
    OfficialMatchRecord(19),
    OtherApps(20),
    Shop(21);

    companion object {
        /**
         * Matches on the stored value, not the ordinal. It returns null when nothing matches, e.g.
         * valueOf(22).
         */
        fun valueOf(value: Int) = values().find { it.value == value }
    }

}

package com.meltenia.game

/**
 * 6 dòng đồ.
 * timeSec = giây xưởng cần cho 1 đơn dòng này ở level đồ 0.
 * baseXu = xu/đơn ở level 0. baseRep = điểm uy tín/đơn. unlockRep = uy tín cần để mở dây chuyền.
 */
object Catalog {
    /**
     * An entry's list index is its category id. makeOrder adds index i to the draw pool i+1 times,
     * so later lines come up more often once unlocked.
     */
    val items = listOf(
        CategoryDef("Đồng hồ",   "⌚",   30,   18.0,     1,   0),
        CategoryDef("Máy ảnh",   "📷",  90,   60.0,     3,   3),
        CategoryDef("Sách cũ",   "📖", 180,  160.0,     8,  10),
        CategoryDef("Radio",     "📻", 360,  420.0,    15,  25),
        CategoryDef("Đèn dầu",   "💡", 720, 1100.0,    25,  55),
        CategoryDef("Máy khâu",  "🧵",1500, 3000.0,    40, 110)
    )
    val count: Int get() = items.size
}

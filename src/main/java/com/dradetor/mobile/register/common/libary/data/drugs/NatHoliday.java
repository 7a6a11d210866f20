package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * A national holiday entry; Gson target of each object in GetAllMemo's GetNatHoliday array.
 */
public class NatHoliday {
}

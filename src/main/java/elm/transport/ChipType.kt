package elm.transport

/** The USB serial chip behind a USB adapter, picked from its vendor id and interface classes. */
enum class ChipType { FTDI, CDC, CP210X, CH340, UNKNOWN }

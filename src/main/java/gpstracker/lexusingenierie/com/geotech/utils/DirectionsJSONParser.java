package gpstracker.lexusingenierie.com.geotech.utils;

/**
 * Parser of a directions answer. HistoryMapActivity's ParserTask only constructs it and draws the
 * route that the task returns, so it holds no parsing yet.
 */
public class DirectionsJSONParser {
}

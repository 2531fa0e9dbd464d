/*
 * Carries a list of string-keyed row maps through Java serialization; the list and every value in
 * its maps must be serializable, or writing the object fails.
 */
package busy.ranshine.yijuantong.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 可通过 Bundle 传递的周边标注列表
 */
public class SerializableMarker implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Map<String, Object>> source_m_sheet;

	public List<Map<String, Object>> getSource_m_sheet() {
		return source_m_sheet;
	}

	public void setSource_m_sheet(List<Map<String, Object>> source_m_sheet) {
		this.source_m_sheet = source_m_sheet;
	}
}

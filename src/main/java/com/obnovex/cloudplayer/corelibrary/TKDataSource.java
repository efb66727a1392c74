package com.obnovex.cloudplayer.corelibrary;

import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The clarities of one VideoData: urlsMap maps "definition_fgf_index" (e.g. "720_fgf_0") to the
 * URL, in the order of the clarity list. currentUrlIndex is the one playing.
 */
public class TKDataSource {

    public LinkedHashMap<String, String> urlsMap = new LinkedHashMap<>();
    public int currentUrlIndex;

    public TKDataSource(VideoInfoEntity.VideoData data) {
        List<VideoInfoEntity.ClarityBean> list = data.getClarityList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                VideoInfoEntity.ClarityBean bean = list.get(i);
                // The default play URL selects its clarity.
                if (bean.getUrl().equals(data.getPlayUrl())) {
                    currentUrlIndex = i;
                }
                urlsMap.put(bean.getDefinition() + "_fgf_" + i, bean.getUrl());
            }
        }
        // Without a clarity list the default URL is the only entry.
        if (urlsMap.isEmpty()) {
            urlsMap.put("default_fgf_0", data.getPlayUrl());
        }
    }

    public String getKeyFromDataSource(int index) {
        return new ArrayList<>(urlsMap.keySet()).get(index);
    }

    public String getCurrentUrl() {
        return urlsMap.get(getKeyFromDataSource(currentUrlIndex));
    }
}

package app.home;

import android.content.res.Resources;
import android.text.TextUtils;


import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

public final class KindListLoader implements ObservableOnSubscribe<ItemBridgeAdapter> {

    public final MoviesFragment owner;

    public KindListLoader(MoviesFragment _owner) { owner = _owner; }

    @Override
    public void subscribe(ObservableEmitter<ItemBridgeAdapter> _emitter) {
        int _pos = owner.selectedAreaIndex.get();

        // A negative or out-of-range area index calls onComplete() before anything is cleared, so the
        // previous rows stay as they were.
        if (_pos < 0 || _pos >= owner.areaAdapter.size()) {
            // no classify data
            _emitter.onComplete();
            return;
        }

        Resources _res = owner.getResources();

        VodKind _kind = (VodKind)owner.areaAdapter.get(_pos);

        // Rows and both maps are cleared together, because each map key is the index of the row it
        // belongs to.
        owner.classRows.clear();
        owner.selectedPositions.clear();
        owner.selectedKinds.clear();

        int _itemH = (int)_res.getDimension(R.dimen.mehu_presenter_item_h);
        int _paddingV = (int)_res.getDimension(R.dimen.movies_page_lean_menu_vertical_spacing);

        // area
        KindHelper _kh = KindHelper.Ins();
        List<VodKind> _areas = _kh.getAreaCache(_kind.getName());

        // 대륙의 개수
        int _areaCount = _areas.size();

        if (_areaCount > 0) {

            // 대륙목록 세로 표시행을 만든다.
            ArrayObjectAdapter _areaRow = new ArrayObjectAdapter(owner.subKindPresenter);

            // 특수항목을 위해서 부종류 하나를 만든다.
            VodKind _area = new VodKind();

            // Leading entry of the area row, with an empty field value and status 0.
            _area.setName(_res.getString(R.string.area));
            _area.setUiName(_area.getName());
            _area.setJsonFieldName("area");
            _area.setJsonFieldValue("");
            _area.setStatus(0);

            // 특수항목은 대륙목록의 첫번째에 추가한다.
            _areaRow.add(_area);

            // 대륙의 종류들을 갱신한다.
            for (int i = 0; i < _areaCount; ++i) {
                _areaRow.add(_areas.get(i));
            }

            // Returns before the row is attached when the emitter's isDisposed() is true, so classRows can
            // be left partly rebuilt.
            if (_emitter.isDisposed()) return;

            // 대륙목록 표시행을 분류목록에 추가한다.
            owner.classRows.add(_areaRow);

            // 기정종류 설정
            owner.selectedKinds.put(owner.selectedKinds.size(), _area);
            owner.selectedPositions.put(owner.selectedPositions.size(), 0);
        }

        // language
        List<VodKind> _langs = _kh.getLangCache(_kind.getName());

        int _langCount = _langs.size();

        if (_langCount > 0) {

            // 국가언어목록 세로 표시행을 만든다.
            ArrayObjectAdapter _langRow = new ArrayObjectAdapter(owner.subKindPresenter);

            // 특수항목을 위해서 부종류 하나를 만든다.
            VodKind _lang = new VodKind();

            _lang.setName(_res.getString(R.string.lang));
            _lang.setUiName(_lang.getName());
            _lang.setJsonFieldName("vod_language");
            _lang.setJsonFieldValue("");
            _lang.setStatus(0);

            // 특수항목은 국가언어목록의 첫번째에 추가한다.
            _langRow.add(_lang);

            // 국가언어목록의 종류들을 갱신한다.
            for (int i = 0; i < _langCount; ++i) {
                _langRow.add(_langs.get(i));
            }

            if (_emitter.isDisposed()) return;

            // 국가언어목록 표시행을 분류목록에 추가한다.
            owner.classRows.add(_langRow);

            // 기정종류 설정
            owner.selectedKinds.put(owner.selectedKinds.size(), _lang);
            owner.selectedPositions.put(owner.selectedPositions.size(), 0);
        }

        // year
        List<VodKind> _years = _kh.getYearsCache();

        // The year row is added even when the year cache is empty, and then holds only its leading
        // entry.
        int _yearCount = _years.size();

        {
            // 년 표시행을 분류목록에 추가한다.
            ArrayObjectAdapter _yearRow = new ArrayObjectAdapter(owner.subKindPresenter);

            // 특수항목 년으로 년 분류전체를 만든다.
            VodKind _year = new VodKind();

            _year.setName(_res.getString(R.string.year));
            _year.setUiName(_year.getName());
            _year.setJsonFieldName("year");
            _year.setJsonFieldValue("");
            _year.setStatus(0);

            // 특수항목은 년목록의 첫번째에 추가한다.
            _yearRow.add(_year);

            // 년목록의 종류들을 갱신한다.
            for (int i = 0; i < _yearCount; ++i) {
                _yearRow.add(_years.get(i));
            }

            if (_emitter.isDisposed()) return;

            // 년목록 표시행을 분류목록에 추가한다.
            owner.classRows.add(_yearRow);
            // 기본값으로서 년전체를 설정
            owner.selectedKinds.put(owner.selectedKinds.size(), _year);
            owner.selectedPositions.put(owner.selectedPositions.size(), 0);
        }

        // type classification
        List<VodKind> _types = _kh.getCKinds(_kind.getName());

        int _typeCount = _types.size();

        if (_typeCount > 0) {

            // 종목목록 세로 표시행을 만든다.
            ArrayObjectAdapter _typeRow = new ArrayObjectAdapter(owner.subKindPresenter);

            // 특수항목을 위해서 부종류 하나를 만든다.
            VodKind _type = new VodKind();

            _type.setName(_res.getString(R.string.type));
            _type.setUiName(_type.getName());
            // Unlike the other leading entries, this one carries the parent kind's JSON field and
            // value.
            _type.setNoWithChild(_kind.isNoWithChild());
            _type.setJsonFieldName(_kind.getJsonFieldName());
            _type.setJsonFieldValue(_kind.getJsonFieldValue());
            _type.setStatus(0);

            // 종목 0번으로서 종목전체를 넣는다.
            _typeRow.add(_type);

            // With no pending position, one is taken from subKind's index in the type list;
            // indexOf gives -1 when it is absent, which keeps the default.
            if (owner.pendingPosition < 0) {
                VodKind _subKind = owner.subKind;
                if (null != _subKind && !TextUtils.isEmpty(_subKind.getName())) {
                    owner.pendingPosition = _types.indexOf(owner.subKind);
                }
            }
            // Only the preselected child gets status 0, and every other child gets status 2.
            if (owner.pendingPosition >= 0) {
                // a subkind is preselected, so all other subkinds are hidden
                for (int i = 0; i < _typeCount; ++i) {
                    VodKind _child = _types.get(i);
                    if (i == owner.pendingPosition) {
                        _child.getName();
                        _child.setStatus(0);
                    }
                    else {
                        _child.setStatus(2);
                    }
                    _typeRow.add(_child);
                }
            }
            else {
                // default classification has no selection restriction
                for (int i = 0; i < _typeCount; ++i) {
                    _typeRow.add(_types.get(i));
                }
            }

            if (_emitter.isDisposed()) return;

            // 종목목록을 종류목록에 추가한다.
            owner.classRows.add(_typeRow);

            // normal process
            if (owner.pendingPosition >= 0) {
                // specially selected classification kind
                int _selPos = owner.pendingPosition + 1; // the first row is a title
                owner.selectedKinds.put(owner.selectedKinds.size(), (VodKind)_typeRow.get(_selPos));
                owner.selectedPositions.put(owner.selectedPositions.size(), _selPos);
            }
            else {
                // default classification
                owner.selectedKinds.put(owner.selectedKinds.size(), _type);
                owner.selectedPositions.put(owner.selectedPositions.size(), 0);
            }
        }

        if (!_emitter.isDisposed()) {
            // count of show-rows in classification list
            int _rowsInClassList = owner.classRows.size();

            // Rows with gaps between them: 3 rows of 60 with spacing 10 give 3*60 + 2*10 = 200.
            // The year row is always present here, so the gap count is never negative.
            owner.loadCounter.set(_itemH * _rowsInClassList + _paddingV * (_rowsInClassList-1));

            _emitter.onNext(owner.classBridge);
            _emitter.onComplete();
        }
    }
}

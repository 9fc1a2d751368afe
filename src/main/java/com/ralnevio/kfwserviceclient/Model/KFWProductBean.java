/*
 * Models the three-level product tree of the note page's product picker: product type, then
 * category, then product. Both nested classes are inner (non-static) classes, so each instance
 * must be created through an outer instance, such as bean.new ProductChildren() and children.new
 * ChildrenBean(), and keeps a reference to that outer instance.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;

/**
 * 产品三级树：产品类型 -> 产品分类 -> 产品（给备注页的产品选择器用）
 */
public class KFWProductBean {
    /** 类型id */
    private int typeId;
    /** 类型title */
    private String typeTitle;
    /** 分类列表 */
    private List<ProductChildren> tList;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    /**
     * Returns the stored category list itself; it is null until settList is called.
     */
    public List<ProductChildren> gettList() {
        return tList;
    }

    public void settList(List<ProductChildren> tList) {
        this.tList = tList;
    }

    /**
     * 产品分类（非静态内部类，用 bean.new ProductChildren() 创建）
     */
    public class ProductChildren {
        /** 分类id */
        private int cid;
        /** 分类title */
        private String ctitle;
        /** 产品列表 */
        private List<ChildrenBean> cList;

        public void setCid(int cid) {
            this.cid = cid;
        }

        public String getCtitle() {
            return ctitle;
        }

        public void setCtitle(String ctitle) {
            this.ctitle = ctitle;
        }

        /**
         * Returns this category's product list as stored; it is null until setcList is called.
         */
        public List<ChildrenBean> getcList() {
            return cList;
        }

        public void setcList(List<ChildrenBean> cList) {
            this.cList = cList;
        }

        /**
         * 产品（非静态内部类，用 children.new ChildrenBean() 创建）
         */
        public class ChildrenBean {
            /** 产品id，-1 表示“添加产品”按钮 */
            private int id;
            /** 产品title */
            private String title;

            /**
             * An id of -1 marks the add-product entry rather than a product, so check for it
             * before using the id as a product id.
             */
            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}

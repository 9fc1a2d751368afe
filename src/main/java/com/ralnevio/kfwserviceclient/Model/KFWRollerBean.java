/*
 * Models a three-level tree. Each KFWRollerBean has an id, a title and a list of RollerBean1, and
 * each RollerBean1 has an id, a title and a list of RollerBean2 leaves. Both nested classes are
 * non-static inner classes.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;

public class KFWRollerBean {
    private List<RollerBean1> beanList;
    private int beanId;
    private String beanTitle;

    public String getBeanTitle() {
        return beanTitle;
    }

    public void setBeanTitle(String beanTitle) {
        this.beanTitle = beanTitle;
    }

    public int getBeanId() {
        return beanId;
    }

    public void setBeanId(int beanId) {
        this.beanId = beanId;
    }

    public List<RollerBean1> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<RollerBean1> beanList) {
        this.beanList = beanList;
    }

    /**
     * Instances are created as outer.new RollerBean1() and keep a hidden reference to their
     * enclosing KFWRollerBean.
     */
    public class RollerBean1{
        private List<RollerBean2> bean1List;
        private int bean1Id;
        private String bean1Title;

        public String getBean1Title() {
            return bean1Title;
        }

        public void setBean1Title(String bean1Title) {
            this.bean1Title = bean1Title;
        }

        public int getBean1Id() {
            return bean1Id;
        }

        public void setBean1Id(int bean1Id) {
            this.bean1Id = bean1Id;
        }

        public List<RollerBean2> getBean1List() {
            return bean1List;
        }

        public void setBean1List(List<RollerBean2> bean1List) {
            this.bean1List = bean1List;
        }

        /**
         * Leaf level; each instance needs an existing RollerBean1 and is created as bean1.new
         * RollerBean2().
         */
        public class RollerBean2{
            private int bean2Id;
            private String bean2Title;

            public String getBean2Title() {
                return bean2Title;
            }

            public void setBean2Title(String bean2Title) {
                this.bean2Title = bean2Title;
            }

            public int getBean2Id() {
                return bean2Id;
            }

            public void setBean2Id(int bean2Id) {
                this.bean2Id = bean2Id;
            }
        }
    }

}
